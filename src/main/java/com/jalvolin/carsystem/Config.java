package com.jalvolin.carsystem;

public class Config {
    /**
     * Same address as BuildConfig.GATEWAY_URL; change both together.
     */
    public static final String GATEWAY_URL = "https://gateway.example/api/v1";

}
