// Stand-in for AdMob's ad error, under the obfuscated name f2.b_2 the app references (not served by Maven Central): a plain error with a message.
package f2;

public class b_2 {

    private final String message;

    public b_2(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
