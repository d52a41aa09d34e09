/*
 * Declares one argument-less, void Load method that implementing classes must supply.
 */
package com.galtador.atl.marte;

public interface IATLConstantsLoader {
    abstract void Load();
}
