/*
 * Declares a class with no fields, methods or base type beyond Object.
 */
package com.mp.fanpian;

public class DiscoverContainerView {

}
