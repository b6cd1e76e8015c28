/*
 * Checks that parse reads the candidate list in order and tells a partial result from a final one.
 */
package com.solteza.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solteza.translate.speech.AsrResultParser;

import java.util.List;

import org.junit.Test;

public class AsrResultParserTest {
    @Test
    public void readsTheResultsAndWhetherTheyArePartial() {
        // Both candidates come back in the order the JSON lists them.
        AsrResultParser partial = AsrResultParser.parse("{\"results_recognition\":[\"hello\",\"hallo\"],\"result_type\":\"partial_result\"}");
        assertTrue(partial.isPartial());
        assertEquals(List.of("hello", "hallo"), partial.results());
        AsrResultParser last = AsrResultParser.parse("{\"results_recognition\":[\"hello world\"],\"result_type\":\"final_result\"}");
        // Any result_type other than partial_result reads as not partial.
        assertFalse(last.isPartial());
        assertEquals(List.of("hello world"), last.results());
    }
}
