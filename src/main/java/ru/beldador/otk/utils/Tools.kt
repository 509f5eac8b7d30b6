package ru.beldador.otk.utils

import java.util.Locale

object Tools {

    /**
     * Month names in the nominative case; index 0 is January.
     */
    val MONTHS = arrayOf("Январь", "Февраль", "Март", "Апрель", "Май", "Июнь",
            "Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь")

    /**
     * A sum with two decimals, e.g. 1234.5 gives "1234.50".
     */
    fun reFormatNumber(x: Float): String {
        return String.format(Locale.US, "%.2f", x)
    }
}
