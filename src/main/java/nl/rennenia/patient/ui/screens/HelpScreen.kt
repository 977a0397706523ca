/*
 * Shows a two-level help screen: a scrollable overview of fixed help chapters and, once a chapter
 * is tapped, a page with that chapter's text. The only state is the selected chapter, held in
 * HelpScreen, where null means the overview is shown. The chapter cards write that value, and the
 * top bar's back arrow and the system back gesture both read it. Chapter text is a plain string
 * with a small markup; HelpChapterPage splits it on blank lines and turns each piece into a
 * heading, a bullet card or a plain paragraph. The same emergency notice card sits at the top of
 * both lists.
 */
package nl.rennenia.patient.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.rennenia.patient.data.ApiClient
import nl.rennenia.patient.ui.theme.renneniaBackground
import nl.rennenia.patient.ui.theme.renneniaBlue

/**
 * Switches between the overview and one chapter page based on a single remembered selection.
 * Leaving the help screen is left to the caller through onBack, and that happens only when no
 * chapter is open. From a chapter, both the back arrow and the system back return to the overview
 * instead.
 */
@Composable
fun HelpScreen(
    api: ApiClient,
    onBack: () -> Unit
) {
    // Holds the selected chapter, or null for the overview. It is kept with plain remember, so it
    // survives recomposition. A fresh composition of HelpScreen, such as after the activity is
    // recreated, starts again at the overview.
    var chapter: HelpChapter? by remember {
        mutableStateOf(null)
    }

    // Intercepts system back only while a chapter is open, and then closes the chapter. While the
    // overview is showing, the handler is disabled, so the back press goes to whatever back
    // handling sits outside this screen rather than to the onBack passed in here.
    BackHandler(
        enabled = chapter != null
    ) {
        chapter = null
    }

    // Local copy of the delegated state. Kotlin cannot smart-cast a property-delegated var, so
    // this val lets the else branch below pass it as a non-null HelpChapter. It also pins one
    // value for this composition, so the title and the body always show the same chapter.
    val currentChapter = chapter

    // The top bar title is the chapter title while a chapter is open and "Hulp" on the overview.
    // Its back arrow follows the same rule as the BackHandler: it closes an open chapter first and
    // calls the caller's onBack only from the overview.
    Scaffold(
        topBar = {
            HelpTopBar(
                title = currentChapter?.title ?: "Hulp",
                onBack = {
                    if (currentChapter == null) {
                        onBack()
                    } else {
                        chapter = null
                    }
                }
            )
        }
    ) { innerPadding ->
        if (currentChapter == null) {
            // Scaffold's innerPadding is applied through the modifier in both branches so the list
            // starts below the top bar rather than behind it. Tapping a card stores that chapter,
            // which recomposes HelpScreen into the page branch.
            HelpChapterOverview(
                modifier = Modifier.padding(innerPadding),
                onChapterSelected = { selectedChapter ->
                    chapter = selectedChapter
                }
            )
        } else {
            // Receives the smart-cast local, so the page never sees null. All of its content is
            // derived from this chapter's title and content.
            HelpChapterPage(
                chapter = currentChapter,
                modifier = Modifier.padding(innerPadding)
            )
        }
    }
}

/**
 * Material3 marks TopAppBar as experimental, hence the opt-in. The bar draws a single-line white
 * title whose font size shrinks with the title's length, and a back control that runs whatever
 * onBack lambda HelpScreen passes for the current level.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun HelpTopBar(
    title: String,
    onBack: () -> Unit
) {
    // Long chapter titles get a smaller font so they fit in the bar
    val titleFontSize: TextUnit = when {
        // Thresholds are checked from the longest down and the first match wins; length counts
        // every character, spaces included. For example, "Belangrijk bij medische vragen" has 30
        // characters and gets 16.sp, and "De blauwe balk bovenaan" has 23 and gets 18.sp.
        // "Inloggen en uitloggen" has 21 and gets 20.sp, as does the 4-character "Hulp". A title
        // still too wide at 16.sp is cut with an ellipsis, because maxLines is 1.
        title.length >= 28 -> 16.sp
        title.length >= 22 -> 18.sp
        else -> 20.sp
    }

    TopAppBar(
        title = {
            Text(
                text = title,
                color = Color.White,
                fontSize = titleFontSize,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        },
        navigationIcon = {
            IconButton(onClick = onBack) {
                // The back control is a text arrow glyph inside an IconButton. The IconButton
                // supplies the touch target and the click handling, while the glyph carries its
                // own white colour and 24.sp size.
                Text(
                    text = "←",
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = renneniaBlue,
            titleContentColor = Color.White,
            navigationIconContentColor = Color.White
        )
    )
}

/**
 * The overview list holds an intro sentence, the emergency card, and then one tappable card per
 * chapter, in patientHelpChapters order. The function changes no state itself; it reports the
 * tapped chapter through onChapterSelected, and HelpScreen decides what happens next.
 */
@Composable
private fun HelpChapterOverview(
    modifier: Modifier = Modifier,
    onChapterSelected: (HelpChapter) -> Unit
) {
    // contentPadding adds space only at the bottom, so the last card clears the screen edge. Side
    // spacing comes from each item's own 12dp horizontal padding. spacedBy puts 12dp between every
    // pair of items, including the intro text and the emergency card.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(renneniaBackground),
        contentPadding = PaddingValues(
            start = 0.dp,
            top = 0.dp,
            end = 0.dp,
            bottom = 16.dp
        ),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The intro text gets its own 12dp top padding because the list itself has no top padding.
        item {
            Text(
                text = "Gebruik dit hulpboek als stap-voor-stap handleiding bij de app.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 12.dp, top = 12.dp, end = 12.dp)
            )
        }

        // The emergency card brings its own white strip and 12dp padding, so it gets no extra
        // modifier here.
        item {
            HelpEmergencyCard()
        }

        // Each chapter card shows only the title; the content is parsed only when the chapter page
        // opens. The whole card is clickable, and the click passes this exact chapter object
        // upward.
        items(patientHelpChapters) { chapter ->
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surface
                ),
                onClick = {
                    onChapterSelected(chapter)
                }
            ) {
                // The weight(1f) column takes all width the chevron leaves over. This pins the
                // chevron to the right edge, and a long title wraps inside the column instead of
                // pushing the chevron off the card.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(16.dp)
                    ) {
                        Text(
                            text = chapter.title,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // The chevron is a text glyph with no click handler of its own; taps on it
                    // reach the card's onClick.
                    Text(
                        text = "›",
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(end = 16.dp)
                    )
                }
            }
        }
    }
}

/**
 * Shows one chapter body. The content string is split into paragraphs, and each paragraph is
 * rendered as a heading, a bullet card or plain text, depending only on how it starts. The
 * emergency card always comes first.
 */
@Composable
private fun HelpChapterPage(
    chapter: HelpChapter,
    modifier: Modifier = Modifier
) {
    // The paragraphs are computed once per chapter key and reused across recompositions. Splitting
    // on "\n\n" treats each blank line as a paragraph break, while single newlines stay inside a
    // paragraph, which keeps a bullet list together as one piece. For example, "##
    // Inloggen\n\nOpen de app ..." yields "## Inloggen" and then "Open de app ...". Extra
    // newlines, such as the trailing "\n" appended to one chapter, are removed by trim, and any
    // piece left empty is dropped by the filter.
    val paragraphs = remember(chapter) {
        chapter.content
            .split("\n\n")
            .map { paragraph -> paragraph.trim() }
            .filter { paragraph -> paragraph.isNotBlank() }
    }

    // The page uses a plain white background, so the emergency card's white strip blends in. Items
    // are spaced 14dp apart, and the bottom padding keeps the last paragraph clear of the screen
    // edge.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White),
        contentPadding = PaddingValues(
            start = 0.dp,
            top = 0.dp,
            end = 0.dp,
            bottom = 24.dp
        ),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The emergency card is the first lazy item, so it scrolls away with the text rather than
        // staying fixed under the bar.
        item {
            HelpEmergencyCard()
        }

        // Each paragraph is classified only by its first characters, and the first matching branch
        // wins. A paragraph that starts with "## " is drawn as a heading even if it has more lines
        // below that prefix line.
        items(paragraphs) { paragraph ->
            when {
                // substringAfter drops everything up to and including the first "## ", which here
                // is the prefix itself, and trim removes any spaces that follow. For example, "##
                // Nieuw" becomes the heading "Nieuw".
                paragraph.startsWith("## ") -> {
                    Text(
                        text = paragraph.substringAfter("## ").trim(),
                        color = MaterialTheme
                            .colorScheme
                            .onSurface,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 12.dp)
                    )
                }

                // Only the paragraph's first line decides this branch. Once a paragraph counts as
                // a bullet block, every non-blank line in it becomes a bullet row, whether or not
                // that line had a marker.
                paragraph.startsWith("• ") ||
                    paragraph.startsWith("- ") -> {
                    // Each line is trimmed, then one leading "•" and then one leading "-" are
                    // removed, and the result is trimmed again. For example, "• Een rode lijn
                    // betekent dat uw gewicht stijgt." becomes "Een rode lijn betekent dat uw
                    // gewicht stijgt.". A line made only of a marker ends up blank and is dropped
                    // by the filter.
                    val bulletLines = paragraph
                        .lines()
                        .map { line ->
                            line
                                .trim()
                                .removePrefix("•")
                                .removePrefix("-")
                                .trim()
                        }
                        .filter { line ->
                            line.isNotBlank()
                        }

                    // All bullets of one paragraph share a single card with the surfaceVariant
                    // colour, so a list reads as one block between the headings and the plain
                    // paragraphs.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp),
                        shape = RoundedCornerShape(10.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme
                                .colorScheme
                                .surfaceVariant
                        )
                    ) {
                        Column(
                            modifier = Modifier.padding(14.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // The rows are composed with forEach inside a normal Column. The whole
                            // bullet block is therefore one lazy item and is laid out in full
                            // whenever it is visible.
                            bulletLines.forEach { line ->
                                Row(
                                    modifier = Modifier.fillMaxWidth()
                                ) {
                                    // The bullet is drawn as its own Text, apart from the line
                                    // text. This way, when a long line wraps, its second row lines
                                    // up under the text and not under the bullet.
                                    Text(
                                        text = "•",
                                        color = MaterialTheme
                                            .colorScheme
                                            .onSurfaceVariant,
                                        fontWeight = FontWeight.Bold,
                                        modifier = Modifier.padding(
                                            end = 8.dp
                                        )
                                    )

                                    // weight(1f) gives the text all the row width after the
                                    // bullet, so it wraps within that space instead of overflowing
                                    // the card.
                                    Text(
                                        text = line,
                                        color = MaterialTheme
                                            .colorScheme
                                            .onSurfaceVariant,
                                        modifier = Modifier.weight(1f)
                                    )
                                }
                            }
                        }
                    }
                }

                else -> {
                    // Any other paragraph is shown as it is after trimming, with the 12dp side
                    // padding used by headings.
                    Text(
                        text = paragraph,
                        color = MaterialTheme
                            .colorScheme
                            .onSurface,
                        modifier = Modifier.padding(horizontal = 12.dp)
                    )
                }
            }
        }
    }
}

/**
 * The emergency notice placed at the top of both the overview and every chapter page. It takes no
 * parameters, so the wording is identical everywhere it appears.
 */
@Composable
private fun HelpEmergencyCard() {
    // The white Box with 12dp padding wraps the card in a white strip. On the overview, whose list
    // background is renneniaBackground, this strip stands out as a band. On a chapter page, where
    // the list is already white, it only adds spacing.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(12.dp)
    ) {
        // The card uses the theme's error colour, and both texts use onError, the colour paired
        // with it for contrast.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme
                    .colorScheme
                    .error
            )
        ) {
            Column(
                modifier = Modifier.padding(16.dp)
            ) {
                Text(
                    text = "Niet gebruiken bij spoed",
                    color = MaterialTheme
                        .colorScheme
                        .onError,
                    fontWeight = FontWeight.Bold
                )

                // Puts a small gap between the bold heading line and the explanation below it
                // inside the red card.
                Spacer(
                    modifier = Modifier.height(6.dp)
                )

                Text(
                    text = "Bij acute klachten of een medische noodsituatie neemt u direct contact op met uw zorgverlener, de huisartsenpost of belt u 112.",
                    color = MaterialTheme
                        .colorScheme
                        .onError
                )
            }
        }
    }
}

/**
 * Fixed help content; its order is the order of the cards on the overview. It is private to this
 * file, so the overview and the chapter page are its only readers. Content follows the markup that
 * HelpChapterPage parses: a blank line separates paragraphs, a paragraph starting with "## " is a
 * heading, and a paragraph starting with "• " or "- " is a bullet list with one item per line.
 * trimIndent removes the shared source indentation and the first and last blank lines of each raw
 * string.
 */
private val patientHelpChapters = listOf(
    HelpChapter(
        title = "Over deze app",
        content = """
            Met de Rennenia-app kunt u uw gezondheidsgegevens bekijken en nieuwe metingen invoeren.

            De app is alleen bedoeld voor patiënten. Uw zorgverlener kan uw gegevens bekijken via de beveiligde website van Rennenia.

            De app is niet bedoeld voor spoed. Heeft u dringend medische hulp nodig? Neem dan direct contact op met uw zorgverlener, de huisartsenpost of bel 112.
        """.trimIndent()
    ),
    HelpChapter(
        title = "Inloggen en uitloggen",
        content = """
            ## Inloggen

            Open de app en vul uw gebruikersnaam en wachtwoord in.

            Druk daarna op Inloggen.

            Uw inloggegevens zijn dezelfde als die u gebruikt voor de website van portaal.example.

            ## Automatisch uitloggen

            Als u de app vijftien minuten niet gebruikt, wordt u automatisch uitgelogd. Dit beschermt uw medische gegevens.

            U moet daarna opnieuw inloggen.

            ## Uitloggen

            Ga onderaan naar Meer.

            Druk daarna op de knop Uitloggen.
        """.trimIndent()
    ),
    HelpChapter(
        title = "De blauwe balk bovenaan",
        content = """
            Bovenaan de app staat een donkerblauwe balk.

            In deze balk ziet u twee knoppen.

            ## Berichten

            Met de knop voor berichten opent u Mijn berichten.

            Het getal bij deze knop geeft aan hoeveel berichten uw aandacht nodig hebben.

            ## Meldingen

            Met de knop met de bel opent u Meldingen.

            Het getal bij de bel geeft aan hoeveel meldingen er voor u klaarstaan.

            Een melding verdwijnt automatisch na 7 dagen.
        """.trimIndent()
    ),
    HelpChapter(
        title = "Het menu onderaan",
        content = """
            Onderaan de app staat het hoofdmenu. Dit menu blijft op de belangrijkste pagina's zichtbaar.

            ## Dashboard

            Hier ziet u een overzicht van uw actuele gezondheidsgegevens.

            ## Metingen

            Hier kunt u uw medische metingen bekijken, toevoegen en wijzigen.

            ## Vocht

            Hier kunt u uw vochtinname bekijken en nieuw vocht toevoegen.

            ## Meer

            Hier vindt u uw medicijnen, berichten, profiel, meldingen, hulp en de knop om uit te loggen.

            De gekozen knop heeft een lichtgroene achtergrond. Zo kunt u zien op welke pagina u bent.
        """.trimIndent()
    ),
    HelpChapter(
        title = "Het dashboard",
        content = """
            Het dashboard geeft een kort overzicht van uw actuele gegevens.

            Niet iedere patiënt ziet precies dezelfde informatie. Dit hangt af van de gegevens die voor u beschikbaar zijn.

            ## Metingen deze maand

            Hier ziet u hoeveel metingen u deze maand heeft opgeslagen.

            ## Medicijnen

            Deze tegel is een herinnering aan uw medicijnen van het vorige dagdeel. De tegel is alleen bedoeld als ondersteuning.

            ## Bloeddruk over zeven dagen

            Hier ziet u uw gemiddelde bloeddruk over de afgelopen zeven dagen.

            De bloeddruk bestaat uit een bovendruk en een onderdruk.

            ## Hartslag over zeven dagen

            Hier ziet u uw gemiddelde hartslag over de afgelopen zeven dagen.

            De hartslag wordt weergegeven in slagen per minuut (bpm).

            ## Zuurstofgehalte over zeven dagen

            Hier ziet u uw gemiddelde zuurstofgehalte over de afgelopen zeven dagen.

            Dit wordt ook SpO₂ of Saturatie genoemd en wordt weergegeven als een percentage.

            ## Temperatuur

            Hier ziet u uw gemiddelde lichaamstemperatuur over de afgelopen zeven dagen.

            ## Vocht vandaag

            Hier ziet u hoeveel vocht u vandaag heeft geregistreerd.

            Als voor u een vochtbeperking is ingesteld, ziet u ook hoeveel u maximaal mag drinken.

            ## Gewichtsverandering

            Hier wordt uw gewicht vergeleken met een eerdere meting.

            Hiervoor gebruikt de app de eerste gewichtsmeting van de dag.

            Een stijging of daling betekent niet altijd dat er direct iets mis is. Volg de afspraken die u met uw zorgverlener heeft gemaakt.

            ## Controle 3 dagen

            Hier wordt uw eerste gewichtsmeting van vandaag vergeleken met de eerste gewichtsmeting van drie dagen geleden.

            Bij een duidelijke gewichtstoename kan worden aangegeven dat u contact moet opnemen met uw zorgverlener.

            ## Laatste meting

            Hier ziet u wanneer uw laatste medische meting is opgeslagen.

            Druk op de bekijken om deze meting te bekijken.
        """.trimIndent()
    ),
    HelpChapter(
        title = "Grafieken",
        content = """
            Grafieken laten zien hoe uw meetwaarden in de loop van de tijd veranderen.

            Een punt in een grafiek is een opgeslagen meting.

            ## Gewicht

            De gewichtsgrafiek toont per dag alleen uw eerste gewichtsmeting.

            De trendlijn laat het verloop van uw gewicht over de afgelopen zeven dagen zien:

            • Een rode lijn betekent dat uw gewicht stijgt.
            • Een groene lijn betekent dat uw gewicht daalt.
            • Een zwarte lijn betekent dat uw gewicht ongeveer gelijk blijft.

            De trendlijn is alleen bedoeld als ondersteuning. Bespreek opvallende gewichtsveranderingen met uw zorgverlener.

            ## Bloeddruk

            De bloeddrukgrafiek toont de gemiddelde boven- en onderdruk van uw metingen.

            De gemiddelden worden berekend met bloeddrukmeting 2 en 3.

            ## Zuurstofgehalte

            Deze grafiek toont het gemeten zuurstofgehalte in uw bloed. Dit wordt weergegeven als een percentage.

            ## Temperatuur

            Deze grafiek toont uw gemiddelde lichaamstemperatuur.

            ## Een grafiek bekijken

            Een grafiek helpt u om veranderingen te herkennen. Trek zelf geen medische conclusie uit een grafiek. Bespreek vragen over uw waarden met uw zorgverlener.
        """.trimIndent()
    ),
    HelpChapter(
        title = "Metingen",
        content = """
            Druk onderaan op Metingen om uw opgeslagen medische metingen te bekijken.

            De nieuwste meting staat bovenaan.

            ## Een meting bekijken

            Druk op een meting in de lijst.

            U ziet daarna alle gegevens die bij deze meting zijn opgeslagen.

            Een streepje betekent dat voor dat onderdeel geen waarde is ingevuld.

            ## Een nieuwe meting toevoegen

            Druk op Meting toevoegen.

            U kunt onder andere de volgende gegevens invoeren:

            • Of u uw medicijnen heeft ingenomen.
            • Gewicht.
            • Temperatuur links.
            • Temperatuur rechts.
            • Zuurstofgehalte.
            • Bloeddruk (meeting 1,2,3).
            • Hartslag.
            • Een opmerking.

            Niet alle velden zijn verplicht.

            U mag een gedeelte van de meting invullen en dit opslaan. U kunt de ontbrekende gegevens later toevoegen.

            Een volledig lege meting kan niet worden opgeslagen. Er moet minimaal één meetwaarde zijn ingevuld.

            ## Bloeddruk invoeren

            U kunt drie bloeddrukmetingen invoeren.

            Bij iedere meting kunt u invullen:

            • Bovendruk.
            • Onderdruk.
            • Hartslag.

            Het gemiddelde wordt berekend met bloeddrukmeting 2 en 3.

            ## Een meting opslaan

            Controleer de ingevulde gegevens.

            Druk daarna op Meting opslaan.

            De datum en tijd worden automatisch opgeslagen.

            ## Een meting wijzigen

            Open de meting die u wilt aanpassen.

            Druk op Wijzigen.

            Vul de ontbrekende gegevens in of verbeter een bestaande waarde.

            Druk daarna op Wijzigingen opslaan.

            Een patiënt kan een meting niet verwijderen.
        """.trimIndent()
    ),
    HelpChapter(
        title = "Vocht",
        content = """
            Druk onderaan op Vocht om uw vochtregistraties te bekijken.

            De nieuwste registratie staat bovenaan.

            ## Een vochtregistratie bekijken

            Druk op een registratie om de gegevens te bekijken.

            U ziet:

            • Datum en tijd.
            • Soort vocht.
            • Hoeveelheid in milliliter.
            • Eventuele opmerking.

            Als er geen opmerking is ingevuld, ziet u een streepje.

            ## Vocht toevoegen

            Druk op Vocht toevoegen.

            Kies eerst de soort vocht.

            Bij iedere vochtsoort kan een standaardhoeveelheid zijn ingesteld. Deze hoeveelheid wordt automatisch ingevuld.

            U mag de hoeveelheid aanpassen als u meer of minder heeft gedronken.

            U kunt ook een opmerking invullen. Dit is niet verplicht.

            Druk daarna op Vocht opslaan.

            De datum en tijd worden automatisch opgeslagen. U hoeft deze zelf niet in te vullen.

            ## Annuleren

            Wilt u de registratie niet opslaan? Druk dan op Annuleren.
        """.trimIndent()
    ),
    HelpChapter(
        title = "Medicijnen",
        content = """
            Ga onderaan naar Meer en kies Medicijnen.

            Hier ziet u de medicijnen die voor u zijn geregistreerd.

            Druk op een medicijn om de gegevens te bekijken.

            U kunt onder andere zien:

            • Naam van het medicijn.
            • Dosering.
            • Hoeveelheid.
            • Eenheid.
            • Tijdstip.
            • Startdatum.
            • Einddatum.
            • Instructie.
            • Opmerking.

            U kunt medicijngegevens niet zelf aanpassen in de app.

            Klopt er iets niet? Neem dan contact op met uw zorgverlener.

            Stop of verander nooit zelf een medicijn zonder overleg met uw arts.
        """.trimIndent()
    ),
    HelpChapter(
        title = "Berichten",
        content = """
            Via berichten kunt u een niet-dringende vraag aan uw zorgverlener stellen.

            Gebruik berichten nooit voor spoed. Neem bij spoed direct contact op met uw zorgverlener, de huisartsenpost of bel 112.

            ## Berichten openen

            Druk bovenaan op de knop voor berichten.

            U kunt berichten ook openen via Meer en daarna Berichten.

            ## De berichtenteller

            Het getal bij de berichtenknop geeft aan hoeveel berichten uw aandacht nodig hebben.

            Nieuwe berichten en antwoorden van uw zorgverlener worden in deze teller meegenomen.

            Nadat u een bericht heeft gelezen of beantwoord, wordt de teller bijgewerkt.

            ## Status van een bericht

            Bij ieder bericht staat een status.

            ## Nieuw

            Het bericht is nieuw en moet nog worden bekeken.

            ## Reply

            Uw zorgverlener heeft geantwoord. Het bericht wacht op uw reactie.

            ## Wachten

            U heeft een bericht of antwoord verstuurd. Het bericht wacht op een reactie van uw zorgverlener.

            ## Gesloten

            Het bericht is afgehandeld. U kunt het nog bekijken, maar niet meer beantwoorden.

            ## Een nieuw bericht maken

            Druk op Nieuw bericht.

            Vul een duidelijk onderwerp in.

            Schrijf daarna uw bericht.

            Zet geen informatie in het bericht die niet nodig is voor uw vraag.

            Druk op Bericht versturen.

            ## Een bericht beantwoorden

            Open het bericht.

            Typ uw antwoord in het veld Uw antwoord. Het antwoord-veld staat onderaan het gesprek.

            Druk daarna op Antwoord versturen.

            ## Een bericht afhandelen

            Heeft u het bericht zelf aangemaakt en is uw vraag afgehandeld? Dan kunt u het bericht sluiten.

            Druk op de rode knop Bericht afhandelen.

            Bevestig daarna dat u het bericht wilt sluiten.

            Een gesloten bericht kan niet opnieuw worden geopend.
        """.trimIndent()
    ),
    HelpChapter(
        title = "Meldingen",
        content = """
            Druk bovenaan op de bel om uw meldingen te bekijken.

            U kunt meldingen ook openen via Meer en daarna Meldingen.

            Een melding kan bijvoorbeeld gaan over een wijziging in uw medicijnen of een andere belangrijke verandering.

            De nieuwste melding staat bovenaan.

            Als er geen meldingen beschikbaar zijn, ziet u hiervan een melding op het scherm.

            Gebruik meldingen niet als vervanging voor medisch contact.
        """.trimIndent()
    ),
    HelpChapter(
        title = "Mijn profiel",
        content = """
            Ga onderaan naar Meer en kies Mijn profiel.

            Hier ziet u uw geregistreerde patiëntgegevens.

            U kunt onder andere zien:

            • Uw naam.
            • Uw patiëntnummer. Dit is een fictief nummer
            • Uw geboortedatum.
            • Uw vochtbeperking.
            • De gegevens van uw praktijk.
            • De gegevens van uw apotheek.

            U kunt deze gegevens niet zelf aanpassen in de app.

            Zijn uw gegevens niet juist? Neem dan contact op met uw zorgverlener.
        """.trimIndent()
    ),
    HelpChapter(
        title = "Knoppen en tekens",
        content = """
            ## Pijl naar links

            Met de pijl linksboven gaat u terug naar de vorige pagina.

            ## Pijl naar rechts

            Met een pijl rechts in een regel opent u de bijbehorende gegevens.

            ## Plusteken

            Met een plusteken kunt u een nieuwe meting, vochtregistratie of een nieuw bericht toevoegen.

            ## Wijzigen

            Met de knop Wijzigen kunt u opgeslagen meetgegevens aanvullen of verbeteren.

            ## Opslaan

            Met een knop met het woord Opslaan bewaart u de ingevulde gegevens.

            Wacht na het drukken totdat de app aangeeft dat de gegevens zijn opgeslagen.

            ## Annuleren

            Met Annuleren stopt u zonder de wijzigingen op te slaan.

            ## Streepje

            Een streepje betekent dat er voor dat onderdeel geen waarde is opgeslagen.

            ## Getal bij een knop

            Een getal bij de berichtenknop of de bel geeft aan hoeveel onderdelen uw aandacht nodig hebben.
        """.trimIndent()
    ),
    HelpChapter(
        title = "Ontbrekende gegevens",
        content = """
            Niet ieder veld hoeft altijd een waarde te bevatten.

            Als een waarde ontbreekt, ziet u een streepje.

            Dit betekent niet automatisch dat er een fout in de app zit.

            Controleer eerst of de meting volledig en correct is ingevoerd en opgeslagen.

            Een gedeeltelijk ingevulde meting mag worden opgeslagen. U kunt deze later openen en verder aanvullen.
        """.trimIndent() + "\n"
    ),
    HelpChapter(
        title = "Problemen oplossen",
        content = """
            ## De app toont oude gegevens

            Ga naar een andere pagina en open daarna de pagina opnieuw.

            U kunt de app ook volledig sluiten en opnieuw openen.

            ## Gegevens worden niet geladen

            Controleer of uw telefoon verbinding heeft met internet.

            Probeer daarna de pagina opnieuw te openen.

            ## Ik kan niet inloggen

            Controleer uw gebruikersnaam en wachtwoord.

            Let op hoofdletters, kleine letters en eventuele spaties.

            Kunt u nog steeds niet inloggen? Neem dan contact op met uw zorgverlener of de beheerder van Rennenia.

            ## Mijn sessie is verlopen

            Als u de app een tijd niet gebruikt, wordt u automatisch uitgelogd.

            Log opnieuw in om verder te gaan.

            ## Een meting wordt niet opgeslagen

            Controleer of minimaal één meetwaarde  is ingevuld.

            Een volledig lege meting kan niet worden opgeslagen.

            Controleer ook uw internetverbinding.

            ## Mijn meetgegevens zijn niet juist

            Pas een meting aan met de knop Wijzigen.

            Kunt u de gegevens niet zelf aanpassen? Neem dan contact op met uw zorgverlener.
        """.trimIndent()
    ),
    HelpChapter(
        title = "Belangrijk bij medische vragen",
        content = """
            De Rennenia-app is een hulpmiddel voor het registreren en bekijken van uw gegevens.

            De app stelt geen diagnose en vervangt geen arts.

            Heeft u vragen over uw metingen, medicijnen of gezondheid? Neem dan contact op met uw eigen zorgverlener.

            Gebruik berichten niet voor spoed.

            Bij ernstige klachten of een medische noodsituatie neemt u direct contact op met uw zorgverlener, de huisartsenpost of belt u 112.
        """.trimIndent()
    )
)
