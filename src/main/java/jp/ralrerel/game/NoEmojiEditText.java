package jp.ralrerel.game;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * A one-line text field that refuses emoji and holds at most maxLength chars. Dropped are every
 * surrogate (all code points past U+FFFF, which is where nearly all emoji live) and the joiners that
 * build emoji sequences (U+200D, U+20E3, U+FE0E, U+FE0F). Plain BMP symbols such as a star or a
 * note stay, since they are ordinary Japanese text.
 */
class NoEmojiEditText extends EditText {

   public NoEmojiEditText(Context context, int maxLength) {
      super(context);
      setSingleLine(true);
      setFilters(new InputFilter[]{new EmojiFilter(), new InputFilter.LengthFilter(maxLength)});
   }

   private static class EmojiFilter implements InputFilter {
      private static boolean isEmojiChar(char c) {
         return Character.isSurrogate(c) || c == '\u200d' || c == '\u20e3' || c == '\ufe0e' || c == '\ufe0f';
      }

      /** Returns null (keep as typed) when nothing in the range is refused. */
      @Override
      public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
         StringBuilder kept = null;
         for(int i = start; i < end; ++i) {
            char c = source.charAt(i);
            if (isEmojiChar(c)) {
               if (kept == null) {
                  kept = new StringBuilder(source.subSequence(start, i));
               }
            } else if (kept != null) {
               kept.append(c);
            }
         }
         return kept;
      }
   }
}
