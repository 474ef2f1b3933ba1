package tiny.lib.rootutil;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Exception which is thrown when a method with the given name
 * and parameters cannot be found in a class
 */
@SuppressWarnings("serial")
public final class MethodNotFoundException extends RuntimeException {

    /**
     * The exception's messages
     */
    private String message;

    /**
     * @param methodName The methods name
     * @param candidate  The candiate, used to search for methods
     */
    public MethodNotFoundException(String methodName, Class<?> candidate) {
        // search for candidates with the same method name
        for (Method m : candidate.getDeclaredMethods()) {
            // Each same-named overload overwrites the message, so only the last one
            // getDeclaredMethods returns is reported.
            if (methodName.equals(m.getName())) {
                message = String.format("No candidates for parameters found for method! found: %s(%s)", methodName, Arrays.toString(m.getParameterTypes()));
            }
        }

        // no candidates
        if (message == null) message = String.format("Method %s not found in %s", methodName, candidate.getSimpleName());
    }

    /**
     * The message lives in this field, not in the superclass, so both getters must be overridden
     * to return it.
     */
    @Override
    public final String getMessage() {
        return message;
    }

    @Override
    public final String getLocalizedMessage() {
        return getMessage();
    }
}
