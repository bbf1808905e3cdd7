/*
 * Empty generic base class that the mapper classes extend, typed by the model each one converts.
 */
package com.dallevan.dc.base.database;

public abstract class BaseDao<T> {
}
