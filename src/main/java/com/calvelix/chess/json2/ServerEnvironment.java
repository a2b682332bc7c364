/*
 * Server targets. EventTypeMaps assigns case numbers to these constants independently of their
 * declaration order.
 */
package com.calvelix.chess.json2;

public enum ServerEnvironment {TEST, PROD}
