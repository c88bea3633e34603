/*
 * Empty class with no fields or methods.
 */
package com.fenvotra.android.model;

public class Store
{
}
