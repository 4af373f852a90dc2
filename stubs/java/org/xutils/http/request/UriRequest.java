/* Stand-in for xUtils3 (org.xutils), written from this app's calls: request type seen by ResponseParser. */
package org.xutils.http.request;

/**
 * A request as seen by ResponseParser.checkResponse. Nothing in the app reads it.
 */
public class UriRequest {
}
