package com.torvinex.utils;

/** SfzActivity keeps one as a field and never calls it. */
public class HttpConnSoap {
}
