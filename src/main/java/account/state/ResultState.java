/*
 * Marks result states; the success state is a singleton whose equals accepts any SuccessState,
 * which keeps its fixed hash code consistent with equality.
 */
package account.state;

public interface ResultState {

    public static final class SuccessState implements ResultState {
        
        /**
         * The private constructor makes this the only instance, so identity checks against it also
         * work.
         */
        public static final SuccessState instance = new SuccessState();

        private SuccessState() {
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof SuccessState)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            return -1150890244;
        }

        @Override
        public String toString() {
            return "Success";
        }
        
    }
}
