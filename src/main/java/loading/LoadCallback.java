package loading;

import androidx.emoji2.text.EmojiCompat;

/** Told when the emoji metadata has loaded or failed to load. */
public abstract class LoadCallback extends EmojiCompat.MetadataRepoLoaderCallback {
}
