/**
 * A bonus. An Actor subtype with no members of its own. All of its behaviour comes from Actor.
 */
public final class Bonus extends Actor {
}
