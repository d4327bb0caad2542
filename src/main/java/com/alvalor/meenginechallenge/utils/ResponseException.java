/*
 * A checked exception that carries an error message, with a fixed default message when none is
 * given.
 */
package com.alvalor.meenginechallenge.utils;

/**
 * 自定义Exception
 *
 * @typename ResponseException
 */
public class ResponseException extends Exception {
    public ResponseException() {
        super("发生错误");
    }

    public ResponseException(String detailMessage) {
        super(detailMessage);
    }
}
