/*
 * Lists four action names, with NONE standing for none of the other three.
 */
package com.jalvolin.carsystem.entities;

public enum ActionNameType {
	ACCEPTED, REACHED, FINISHED, NONE,
}
