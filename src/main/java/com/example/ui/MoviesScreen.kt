/*
 * Builds the movie catalogue screen together with generic pieces, written with type parameters or
 * plain values, that the series screen reuses. MoviesScreen filters state.movieList by the
 * selected category or by the favorite ids. It then shows either a detail view for the selected
 * movie or a lazy grid of poster tiles. Every tap is sent to MainViewModel, which supplies the
 * next UiState. Progress marks read state.playbackProgressMap and stars read the favorite id set,
 * both keyed by item id, so they change only through state.
 */
package com.example.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.model.Movie
import com.example.model.PlaybackProgress
import com.example.util.CategoryParser
import com.example.util.LuminousCircleButton
import com.example.util.PosterOptimizer
import com.example.util.VerdeMar
import com.example.viewmodel.MainViewModel
import com.example.viewmodel.UiState

/**
 * Fallback chip list used when the view model supplies no categories. Its first entry is the same
 * literal filterByCategory compares against to switch to favorites-only filtering, so the two
 * strings must stay identical.
 */
internal val DefaultCategories = listOf("⭐ Favoritos", "Todos")

/** Itens da categoria: favoritos em "⭐ Favoritos", senão pela regra do CategoryParser. */
internal fun <T> filterByCategory(items: List<T>, category: String, favorites: Set<String>, id: (T) -> String, itemCategory: (T) -> String): List<T> =
    if (CategoryParser.parse(category).mainFolder == "⭐ Favoritos") items.filter { id(it) in favorites }
    else items.filter { CategoryParser.matches(itemCategory(it), category, null) }

/**
 * Pure layout: the back button only calls onBack and leaves navigation to the caller.
 */
@Composable
internal fun ScreenHeader(title: String, subtitle: String, onBack: () -> Unit) {
    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        LuminousCircleButton(Icons.AutoMirrored.Filled.ArrowBack, "Voltar", onBack)
        Spacer(Modifier.width(12.dp))
        Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(10.dp))
        Text(subtitle, color = Color(0xFF94A3B8), fontSize = 12.sp)
    }
}

@Composable
internal fun CategoryChips(categories: List<String>, selected: String, onSelect: (String) -> Unit) {
    // Scrolls horizontally so a long category list stays on one line; the 16dp content padding
    // lets the first and last chips scroll clear of the edges.
    LazyRow(contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(categories) { category ->
            val isSelected = category == selected
            // Selection is by string equality with selected, so two entries with the same text
            // would both highlight. A tap only reports the category, and the highlight moves once
            // the caller passes a new selected value.
            FocusTile(onClick = { onSelect(category) }, background = if (isSelected) Color(0xFF0369A1) else SlatePanel) {
                Text(category, color = if (isSelected) Color.White else Color(0xFFCBD5E1), fontSize = 12.sp, modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp))
            }
        }
    }
}

/** Marca de progresso: "✓ Assistido" ou a barra da posição salva. */
@Composable
internal fun ProgressMark(progress: PlaybackProgress?) {
    // There is no else branch: a null progress, or one that is neither watched nor started
    // (fraction 0 or below), draws nothing and takes no height.
    when {
        progress == null -> Unit
        progress.isWatched -> Text("✓ Assistido", color = Color(0xFF34D399), fontSize = 10.sp)
        // The lambda form lets the indicator read the fraction when it draws; a fraction of 0.4f
        // fills 40% of the tile width.
        progress.progressFraction > 0f -> LinearProgressIndicator(progress = { progress.progressFraction }, color = VerdeMar, modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp))
    }
}

@Composable
internal fun PosterTile(title: String, posterUrl: String, isFavorite: Boolean, progress: PlaybackProgress?, onClick: () -> Unit) {
    val context = LocalContext.current
    FocusTile(onClick = onClick, modifier = Modifier.padding(6.dp)) {
        Column(Modifier.padding(6.dp)) {
            // Crop with a 2:3 ratio sets the image height from the tile width, so a tile 150dp
            // wide gives a 225dp image whatever the source size. The dark background shows until
            // the image loads, or if it fails.
            AsyncImage(
                model = PosterOptimizer.buildPosterRequest(context, posterUrl),
                contentDescription = title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f).background(Color(0xFF334155))
            )
            ProgressMark(progress)
            Text(title, color = Color.White, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        // align with a two-dimensional Alignment is a BoxScope member, so FocusTile's content is
        // laid out as a box and the star is drawn over the top-right corner of the column rather
        // than below it.
        if (isFavorite) Icon(Icons.Default.Star, contentDescription = "Favorito", tint = Color(0xFFFACC15), modifier = Modifier.align(Alignment.TopEnd).padding(8.dp))
    }
}

/** Grade de capas das listas de filmes e séries, com as chaves e tipos das listas preguiçosas. */
@Composable
internal fun <T : Any> PosterGrid(items: List<T>, key: (Any) -> Any, tile: @Composable (T) -> Unit) {
    // Adaptive(130dp) fits as many columns of at least 130dp as the width allows and shares out
    // the rest: 800dp minus 24dp padding leaves 776dp, which gives 5 columns of about 155dp.
    LazyVerticalGrid(columns = GridCells.Adaptive(130.dp), contentPadding = androidx.compose.foundation.layout.PaddingValues(12.dp)) {
        // Items are supplied by count and index. ItemKeyLookup maps each index to the caller's
        // key, and Compose requires that key to be unique within the grid. The caller's key lambda
        // casts to its own item type, so it must match T.
        items(count = items.size, key = ItemKeyLookup(key, items), contentType = ItemContentTypeLookup(NullItemType, items)) { index ->
            tile(items[index])
        }
    }
}

@Composable
internal fun DetailPoster(posterUrl: String, title: String) {
    // Fixed at 180 by 270dp, the same 2:3 ratio as the grid tiles.
    AsyncImage(
        model = PosterOptimizer.buildPosterRequest(LocalContext.current, posterUrl),
        contentDescription = title,
        contentScale = ContentScale.Crop,
        modifier = Modifier.size(180.dp, 270.dp).background(Color(0xFF334155))
    )
}

@Composable
fun MoviesScreen(viewModel: MainViewModel, state: UiState, modifier: Modifier = Modifier) {
    // System back leaves the whole screen through goBack even when the detail view is open; only
    // the detail's own Voltar button calls closeMovieDetail.
    BackHandler { viewModel.goBack() }
    val category = state.selectedMovieCategory
    // Recomputed only when the list, the category or the favorite set changes, not on
    // recompositions caused by other state such as progress updates.
    val movies = remember(state.movieList, category, state.favoriteMovieIds) {
        filterByCategory(state.movieList, category, state.favoriteMovieIds, { it.id }, { it.category })
    }
    Column(modifier.background(SlateBackground)) {
        // The subtitle compares the filtered count with the full list, for example '12 de 340'.
        ScreenHeader("Filmes", "${movies.size} de ${state.movieList.size}") { viewModel.goBack() }
        CategoryChips(state.movieCategories.ifEmpty { DefaultCategories }, category) { viewModel.selectMovieCategory(it) }
        val movie = state.selectedMovie
        // The detail view needs both the open flag and a selected movie; if the flag is true but
        // no movie is selected, the grid is shown instead.
        if (state.movieDetailOpen && movie != null) {
            MovieDetail(viewModel, state, movie)
        } else {
            // The key lambda receives items typed as Any, so it casts them to Movie to read the
            // id.
            PosterGrid(movies, { (it as Movie).id }) { item ->
                PosterTile(item.title, item.posterUrl, item.id in state.favoriteMovieIds, state.playbackProgressMap[item.id]) { viewModel.selectMovie(item) }
            }
        }
    }
}

@Composable
private fun MovieDetail(viewModel: MainViewModel, state: UiState, movie: Movie) {
    // Read from state on each recomposition, so the button label changes only after
    // toggleFavoriteMovie produces a new state.
    val isFavorite = movie.id in state.favoriteMovieIds
    // The whole row scrolls vertically, so a long description pushes the buttons down instead of
    // clipping them.
    Row(Modifier.padding(20.dp).verticalScroll(rememberScrollState())) {
        DetailPoster(movie.posterUrl, movie.title)
        Spacer(Modifier.width(20.dp))
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(movie.title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            // Blank parts are dropped before joining: year '2020', rating '7.5' and a blank
            // duration give '2020 • ⭐ 7.5'. A blank rating becomes null through takeIf, so no lone
            // star appears.
            Text(listOf(movie.year, movie.rating.takeIf { it.isNotBlank() }?.let { "⭐ $it" }, movie.duration).filter { !it.isNullOrBlank() }.joinToString(" • "), color = Color(0xFF94A3B8), fontSize = 13.sp)
            Text(movie.description, color = Color(0xFFE2E8F0), fontSize = 13.sp)
            ProgressMark(state.playbackProgressMap[movie.id])
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Button content is a row scope, so the icon sits left of the label. Its
                // description is null because the label already names the action.
                Button(onClick = { viewModel.playMovie(movie) }) {
                    Icon(Icons.Default.PlayArrow, contentDescription = null)
                    Text("Assistir")
                }
                OutlinedButton(onClick = { viewModel.toggleFavoriteMovie(movie.id) }) { Text(if (isFavorite) "Remover dos Favoritos" else "Favoritar") }
                OutlinedButton(onClick = { viewModel.closeMovieDetail() }) { Text("Voltar") }
            }
        }
    }
}
