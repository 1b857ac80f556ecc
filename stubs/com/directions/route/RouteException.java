// Stand-in for Google-Directions-Android's RouteException: why no route was found. Straight segments
// always make one, so none is thrown.
package com.directions.route;

public class RouteException extends Exception {
}
