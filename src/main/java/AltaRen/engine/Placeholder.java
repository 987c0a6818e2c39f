/*
 * An empty final class that declares no fields or methods.
 */
package AltaRen.engine;

public final class Placeholder {
}
