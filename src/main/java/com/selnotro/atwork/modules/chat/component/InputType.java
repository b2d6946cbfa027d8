/*
 * Enum with exactly two constants, Text and Voice.
 */
package com.selnotro.atwork.modules.chat.component;

public enum InputType {
    Text,
    Voice
}
