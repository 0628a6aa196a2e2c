package com.bralevo.lib.http;

/**
 * The server's answer: errcode 0 is success, 2 asks for a check code, anything else comes with
 * errmsg. data is of the class the request asked for.
 */
public class HttpResult<T> {
    public int errcode;
    public String errmsg;
    public T data;
}
