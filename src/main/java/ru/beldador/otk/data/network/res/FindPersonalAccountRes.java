/*
 * An answer with no fields, so nothing in its body is read.
 */
package ru.beldador.otk.data.network.res;

public class FindPersonalAccountRes {
}
