package com.telvodor.taxiexplorer;

/**
 * Base URLs of the back-end and of the Directions service. They point at the stand-in servers
 * (stubs/server/BackendServer and DirectionsServer) on this machine's loopback.
 */
public class ApiUrls {
    public static final String API_ROOT_URL = "http://127.0.0.1:18080/";
    public static final String DIRECTIONS_URL = "http://127.0.0.1:18081/";
}
