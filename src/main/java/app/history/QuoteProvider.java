/*
 * Reads quotes from the class-path resource res/raw/sabina_quotes.txt, where each line is
 * "quote&author#source". The no-argument constructor loads every non-empty line and keeps the
 * parts of one chosen at random. The two-argument constructor keeps a quote found in the file and
 * falls back to a random one otherwise. Each lookup reopens and rescans the file through
 * readField, with no caching. A lookup that matches nothing returns the system "unknown" name.
 */
package app.history;

import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class QuoteProvider {
    /**
     * Stay null when reading or splitting fails, because the exception is only logged.
     */
    public String quote, author, source;

    public QuoteProvider() {

        try {
            InputStream inputStream = openQuoteStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            // Starting at "" lets the loop begin; empty lines are never added.
            String nextLine = "";
            List<String> wholeQuoteList = new ArrayList<>();

            int count = 0;

            while (nextLine != null) {
                if (!nextLine.equals("")) {
                    wholeQuoteList.add(nextLine);
                    count++;
                }
                nextLine = reader.readLine();
            }

            inputStream.close();

            // Picks 0 to count-1; with 10 lines and a random value of 0.73 it picks index 7. An
            // empty file makes get(0) throw, which is caught.
            int index = (int) Math.floor(Math.random() * count);

            int firstAmpersand = wholeQuoteList.get(index).indexOf("&");
            int firstHashTag = wholeQuoteList.get(index).indexOf("#");


            // For "Be kind&Anon#Book" this gives quote "Be kind", author "Anon" and source "Book".
            quote = wholeQuoteList.get(index).substring(0, firstAmpersand);
            author = wholeQuoteList.get(index).substring(firstAmpersand + 1, firstHashTag);
            source = wholeQuoteList.get(index).substring(firstHashTag + 1);


        } catch (Exception ex) {
            Log.e("ERROR", "Error reading file from raw resource", ex);
        }
    }

    /**
     * The quote is matched against the part of each line before its first "&".
     */
    public QuoteProvider(String quote, String author) {
        String extractedQuote = null;
        if (quote != null) {
            extractedQuote = readField(quote, "", "&");
        }
        // extractedQuote holds the whole matching line, or "" when no line's quote part equals the
        // given quote.
        if ((quote == null) || extractedQuote.equals("")) {
            QuoteProvider qp = new QuoteProvider();
            this.quote = qp.quote;
            this.author = qp.author;
            this.source = qp.source;
        } else {
            // The author is looked up only when none is given; the source is always looked up.
            this.quote = quote;
            if (author == null)
                this.author = lookupAuthor(quote);
            else
                this.author = author;
            this.source = lookupSource(quote);
        }
    }

    /**
     * Returns the text after the first "#" of the line whose quote part equals s.
     */
    public final String lookupSource(String s) {

        String line = readField(s, "", "&");

        if (!line.equals("")) return line.substring(line.indexOf("#") + 1);
        else
            return Resources.getSystem().getString(android.R.string.unknownName);
    }

    // Returns the first line whose text between start and end equals field, or "" if none matches.
    public final String readField(String field, String start, String end) {
        boolean found = false;
        String extractedField = "";
        String nextLine = "";
        try {
            InputStream inputStream = openQuoteStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            // Lines are scanned in order and the first match wins. An empty start means column 0
            // and an empty end means end of line; otherwise the field begins one character past
            // the start marker. The scan ends at the last line; a line without the end marker is
            // skipped.
            while (!found && (nextLine = reader.readLine()) != null) {
                int endPos = nextLine.length();
                if (!end.equals("")) {
                    endPos = nextLine.indexOf(end);
                    if (endPos < 0) continue;
                }

                int startPos = 0;

                if (!start.equals(""))
                    startPos = nextLine.indexOf(start) + 1;
                // For readField("42", "#", "") on "Hi&A#42", endPos is 7 and startPos is 5, so the
                // field is "42" and the line matches.
                extractedField = nextLine.substring(startPos, endPos);

                found = extractedField.equals(field);

            }
            inputStream.close();
        } catch (Exception ex) {
            Log.e("ERROR", "Error reading file from raw resource", ex);
        }
        // The whole matching line is returned, not the extracted field.
        if (found) return nextLine;
        else return "";
    }

    public final boolean containsQuote(String s) {
        String line = readField(s, "", "&");
        return (!line.equals(""));
    }


    /**
     * Matches the text after a line's first "#" to its end, then returns that line's quote part.
     */
    public String findQuote(String name) {
        String line = readField(name, "#", "");
        if (!line.equals("")) {
            int firstAmpersand = line.indexOf("&");
            return line.substring(0, firstAmpersand);
        } else return Resources.getSystem().getString(android.R.string.unknownName);
    }

    public final String lookupAuthor(String s) {
        String line = readField(s, "", "&");
        if (!line.equals("")) {
            int firstAmpersand = line.indexOf("&");
            int firstHashtag = line.indexOf("#");
            // Author is the text between the first "&" and the first "#".
            return line.substring(firstAmpersand + 1, firstHashtag);
        } else return Resources.getSystem().getString(android.R.string.unknownName);
    }

    public String getQuote() {
        return quote;
    }

    public String getSource() {
        return source;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Loads through the class loader rather than Android Resources. A missing resource yields
     * null, which fails once wrapped in a reader; callers catch and log that.
     */
    public final InputStream openQuoteStream() {
        ClassLoader classLoader = QuoteProvider.class.getClassLoader();
        return Objects.requireNonNull(classLoader).getResourceAsStream("res/raw/sabina_quotes.txt");
    }
}
