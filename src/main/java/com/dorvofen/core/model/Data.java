/*
 * Generic holder that Gson fills from the "data" member of an answer.
 */
package com.dorvofen.core.model;

/**
 * Gson wrapper of a server answer of the form {"data": ...}.
 */
public class Data<T> {
    public T data;
}
