/*
 * Empty class declaring no fields, constructors or methods.
 */
package com.dralatro.widget;

public class DialogReuseBase{
}
