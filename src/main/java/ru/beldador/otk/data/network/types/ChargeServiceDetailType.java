package ru.beldador.otk.data.network.types;

/**
 * Declared as the element type of a charges screen list that is never filled; it carries no data.
 */
public class ChargeServiceDetailType {
}
