package com.privenex.taflib.types;

public class Size {
    public int width;
    public int height;
}
