package com.drarenor.app.container;

/**
 * Base type of the parameters handed to an event.
 */
public class DWDefaultParameters {
}
