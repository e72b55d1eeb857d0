/*
 * Checks that LongData prints a long as unsigned decimal, with Long.MIN_VALUE as 2^63 and -2 as
 * 2^64 - 2, grouped the way %,d groups them.
 */
package de.lorlavio.fs.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class LongDataTest {

	@Test
	void unsignedDecimalPrintsValuesWithTheTopBitSet() {
		assertEquals(String.format("%,d", new BigInteger("9223372036854775808")),
				LongData.print(Long.MIN_VALUE, false, 10));
		assertEquals(String.format("%,d", new BigInteger("18446744073709551614")), LongData.print(-2L, false, 10));
	}

}
