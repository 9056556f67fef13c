package com.belbeno.threat.model;

import java.util.Set;

/**
 * IThreat represents a threat within ORM
 */
public interface IThreat {
	/**
	 * Gets name of the threat
	 * @return the name of the threat
	 */
	public String getName(); 
	
	/**
	 * Gets a set of threat vectors for this threat
	 * @return the threat vectors
	 */
	public Set<IThreatVector> getThreatVectors();
	
	/**
	 * Gets a set of enabled security controls
	 * @return set of security controls
	 */
	public Set<ISecurityControl> getEnabledSecurityControls();
	
	/**
	 * Gets the type of the threat (desktop or server)
	 * @return type of the threat
	 */
	public Type getType();

	public enum Type {
		DESKTOP("desktop"),
		SERVER("server");
		
		private String m_name;
		private Type(String name) {
			this.m_name = name;
		}
		
		public String getName() {
			return m_name;
		}
		/**
		 * The match is exact and case-sensitive against the lowercase names. Null or unknown input
		 * throws IllegalArgumentException.
		 */
		public static Type getThreatType(String threatType) {
			for (Type type : values()) {
				if (type.m_name.equals(threatType)) {
					return type;
				}
			}
			throw new IllegalArgumentException("Invalid threat type: " + threatType);
		}
		/**
	     * @return the name of the constant.
	     */
	    @Override
	    public String toString()
	    {
	        return this.m_name;
	    }
	}
}
