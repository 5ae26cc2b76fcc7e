package com.jalvolin.carsystem;

public class Config {
    /**
     * Same address as BuildConfig.GATEWAY_URL; change both together. The "gateway.url" system
     * property points runs at another gateway, such as the stand-in on this machine.
     */
    public static final String GATEWAY_URL = System.getProperty("gateway.url", "https://gateway.example/api/v1");

}
