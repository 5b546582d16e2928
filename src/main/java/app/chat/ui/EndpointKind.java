/*
 * Two endpoint choices: a primary one and a fallback.
 */
package app.chat.ui;

public enum EndpointKind {

    PRIMARY,
    FALLBACK;
}
