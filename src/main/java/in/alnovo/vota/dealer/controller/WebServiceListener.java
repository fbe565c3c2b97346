package in.alnovo.vota.dealer.controller;

import java.io.IOException;

/**
 * Receives the outcome of a {@link WebServiceHandler} request. Both methods are called on OkHttp's
 * thread, so a screen posts its view work to the UI thread itself.
 */
public interface WebServiceListener {

    /**
     * @param response body of the server's answer
     * @param api      the request code that was given to requestToServer
     */
    void onRequestCompleted(String response, int api);

    /**
     * @param e   why the server could not be reached
     * @param api the request code that was given to requestToServer
     */
    void onRequestFailure(IOException e, int api);
}
