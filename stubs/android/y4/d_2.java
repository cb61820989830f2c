/*
 * Stand-in for the consent SDK's request parameters (behind the obfuscated name y4.d_2, not to be
 * had here), built with d_2.a_2. Written from ConsentManager.loadConsentForm.
 */
package y4;

public class d_2 {

    private d_2() {
    }

    public static class a_2 {

        /**
         * Builds the parameters.
         */
        public d_2 a() {
            return new d_2();
        }
    }
}
