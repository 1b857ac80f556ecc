// Stand-in for Google-Directions-Android's RoutingListener: told how a route request went.
package com.directions.route;

import java.util.ArrayList;

public interface RoutingListener {
    void onRoutingFailure(RouteException e);

    void onRoutingStart();

    /** shortestRouteIndex is the index in routes of the shortest one. */
    void onRoutingSuccess(ArrayList<Route> routes, int shortestRouteIndex);

    void onRoutingCancelled();
}
