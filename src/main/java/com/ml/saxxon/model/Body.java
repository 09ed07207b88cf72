package com.ml.saxxon.model;

/**
 * The empty body of a header-only request.
 */
public class Body {
}
