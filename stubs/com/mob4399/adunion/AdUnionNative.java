package com.mob4399.adunion;

/** Stand-in for the 4399 AdUnion SDK's native ad: the type alone, as the project only declares a field of it. */
public class AdUnionNative {
}
