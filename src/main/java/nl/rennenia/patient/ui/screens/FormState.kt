package nl.rennenia.patient.ui.screens

/**
 * Contiene todos los inputs necesarios a la ventana
 */
internal data class FormState(
    var medicines: Boolean = false,
    var temperatureLeft: String = "",
    var temperatureRight: String = "",
    var weight: String = "",
    var spo2: String = "",
    var top1: String = "",
    var bottom1: String = "",
    var heart1: String = "",
    var top2: String = "",
    var bottom2: String = "",
    var heart2: String = "",
    var top3: String = "",
    var bottom3: String = "",
    var heart3: String = "",
    var note: String = "",
)
