/*
 * Holds one option's text and checked flag, with static helpers that read a list of options for
 * its texts or its first checked entry.
 */
package com.selnotro.atwork.infrastructure.model.bing;

import java.util.ArrayList;
import java.util.List;

public class BingChoice {


    public String text;

    public boolean checked;




    /**
     * Keeps list order and includes null texts as they are, so index i of the result matches
     * choice i.
     */
    public static List<String> getTexts(List<BingChoice> choices) {
        List<String> texts = new ArrayList<>();

        for(BingChoice choice : choices) {
            texts.add(choice.text);
        }

        return texts;
    }



    /**
     * Returns the first checked choice, or null when none is checked or the list is empty.
     */
    public static BingChoice findChecked(List<BingChoice> choices) {


        for(BingChoice choice : choices) {
            if(choice.checked) {
                return choice;
            }
        }

        return null;
    }
}
