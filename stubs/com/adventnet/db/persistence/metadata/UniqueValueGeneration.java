/*
 * Stand-in for the data dictionary's unique-value generation of a column: names the generator
 * (SequenceGeneratorRepository) that gives the column its values. Read from the MariaDB column
 * (auto-increment, or the comment generated:sequence / generated:uuid).
 */
package com.adventnet.db.persistence.metadata;

public class UniqueValueGeneration {

	private final String generatorName;

	public UniqueValueGeneration(String generatorName) {
		this.generatorName = generatorName;
	}

	public String getGeneratorName() {
		return generatorName;
	}
}
