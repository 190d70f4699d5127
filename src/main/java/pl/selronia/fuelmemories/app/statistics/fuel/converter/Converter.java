/*
 * Single-method contract mapping a value to another of the same type, used to turn stored
 * consumption figures into a display unit.
 */
package pl.selronia.fuelmemories.app.statistics.fuel.converter;

public interface Converter<T> {
    T convertFrom(T origin);
}
