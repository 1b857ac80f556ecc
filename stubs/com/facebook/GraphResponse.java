// Stand-in for the Facebook SDK's GraphResponse, handed to GraphJSONObjectCallback beside the
// answer.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
