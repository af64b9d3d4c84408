/*
 * Stand-in for the host's machine identifier, which cannot be had here: only the member this library calls.
 * A SHA-256 hex hash of this machine's OS and hardware identifiers, read with oshi-core.
 */
package net.openchrom.auth.id;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import oshi.SystemInfo;
import oshi.hardware.ComputerSystem;

public class OperatingSystemHardwareInformation {

	public static String getHash() {

		SystemInfo systemInfo = new SystemInfo();
		ComputerSystem computerSystem = systemInfo.getHardware().getComputerSystem();
		String identifiers = systemInfo.getOperatingSystem() + "|" + computerSystem.getHardwareUUID() + "|" + computerSystem.getSerialNumber() + "|" + systemInfo.getHardware().getProcessor().getProcessorIdentifier().getProcessorID();
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(identifiers.getBytes(StandardCharsets.UTF_8)));
		} catch(NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
