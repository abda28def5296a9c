/*
 * Defines an environment type whose one production implementation is a singleton; any two
 * ProdEnvironment values compare equal and share one constant hash code.
 */
package account.service;

public interface Environment2 {

	//---------- Prod Environment ----------

	public static final class ProdEnvironment implements Environment2 {
		
		public static final ProdEnvironment instance = new ProdEnvironment();

		private ProdEnvironment() {
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof ProdEnvironment)) return false;
			return true;
		}

		@Override
		public int hashCode() {
			return -1741811831;
		}

		@Override
		public String toString() {
			return "AcmeProd";
		}
	}
}
