/*
 * Declares an empty final class with no fields or methods.
 */
package AltaRen.config;

public final class PromptBox
{
}
