// Stand-in for the host engine's error state; see the class comment below.
package standin;

/**
 * Stand-in for the host engine's error state: an error raised while the stand-in engine evaluates
 * a statement. The engine prints it as "??? " followed by the message.
 */
class HostError extends Exception {

    /** The "Error in ==>" lines of the scripts the error came through, innermost first. */
    final StringBuffer trace = new StringBuffer();

    HostError(String message) {
        super(message);
    }

    /** An error raised inside a named function: "Error using ==> name" on its own line first. */
    static HostError in(String function, String message) {
        return new HostError("Error using ==> " + function + "\n" + message);
    }

    static HostError undefined(String name) {
        return new HostError("Undefined function or variable '" + name + "'.");
    }
}
