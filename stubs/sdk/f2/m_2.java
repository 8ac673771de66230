// Stand-in for AdMob's load error, under the obfuscated name f2.m_2 the app references (not served by Maven Central): a plain ad error.
package f2;

public class m_2 extends b_2 {

    public m_2(String message) {
        super(message);
    }
}
