package de.lorlavio.fs.provider.cdfs;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.ByteAttribute;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.fs.core.format.ShortAttribute;
import de.lorlavio.fs.core.format.StringAttribute;
import de.lorlavio.fs.core.util.CharData;
import de.lorlavio.nio.Data;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Format: Supplementary Volume Descriptor
 */
class CDFSSupplementaryVolumeDescriptor extends FormatStruct {

	/**
	 * <code>Volume Descriptor Type (VDT)</code> - 1 byte, unsigned
	 */
	public static final ByteAttribute VOLUME_DESCRIPTOR_TYPE = new ByteAttribute("Volume Descriptor Type", 0, 1, false,
			0x10);

	static {
		// The type byte is shown using the CDFS descriptor type symbols.
		VOLUME_DESCRIPTOR_TYPE.setValueSymbols(CDFS.VOLUME_DESCRIPTOR_TYPE);
	}

	/**
	 * <code>Standard Identifier (SI)</code> - 5 bytes
	 */
	public static final ByteAttribute STANDARD_IDENTIFIER = new ByteAttribute("Standard Identifier", 1, 5, false, 0x10);

	/**
	 * <code>Volume Descriptor Version (VDV)</code> - 1 byte, unsigned
	 */
	public static final ByteAttribute VOLUME_DESCRIPTOR_VERSION = new ByteAttribute("Volume Descriptor Version", 6, 1,
			false, 0x10);

	/**
	 * <code>Volume Flags (VF)</code>
	 */
	public static final ByteAttribute VOLUME_FLAGS = new ByteAttribute("Volume Flags", 7, 1, false, 0x10);

	/**
	 * <code>System Identifier (SI)</code> - 32 bytes
	 */
	public static final StringAttribute SYSTEM_IDENTIFIER = new StringAttribute("System Identifier", 8, 32,
			CharData.UTF16BE_CHARSET);

	/**
	 * <code>Volume Identifier (VI)</code> - 32 bytes
	 */
	public static final StringAttribute VOLUME_IDENTIFIER = new StringAttribute("Volume Identifier", 40, 32,
			CharData.UTF16BE_CHARSET);

	/**
	 * <code>Unused Field (UF)</code> - 8 bytes
	 */
	public static final ByteAttribute UNUSED_FIELD1 = new ByteAttribute("Unused Field", 72, 8, false, 0x10);

	/**
	 * <code>Volume Space Size (VSS)</code> - <code>8 bytes</code>, little and big endian
	 */
	public static final IntAttribute VOLUME_SPACE_SIZE = new IntAttribute("Volume Space Size", 80, 2, false, 10);

	/**
	 * <code>Escape Sequences (ES)</code> - 32 bytes
	 */
	public static final ByteAttribute ESCAPE_SEQUENCES = new ByteAttribute("Escape Sequences", 88, 32, false, 0x10);

	/**
	 * <code>Volume Set Size (VSS)</code> - 2 bytes
	 */
	public static final ShortAttribute VOLUME_SET_SIZE = new ShortAttribute("Volume Set Size", 120, 2, false, 10);

	/**
	 * <code>Volume Sequence Number (VSN)</code> - 2 bytes
	 */
	public static final ShortAttribute VOLUME_SEQUENCE_NUMBER = new ShortAttribute("Volume Sequence Number", 124, 2,
			false, 10);

	/**
	 * <code>Logical Block Size (LBS)</code>
	 */
	public static final ShortAttribute LOGICAL_BLOCK_SIZE = new ShortAttribute("Logical Block Size", 128, 2, false, 10);

	/**
	 * <code>Path Table Size (PTS)</code>
	 */
	public static final IntAttribute PATH_TABLE_SIZE = new IntAttribute("Path Table Size", 132, 2, false, 10);

	/**
	 * <code>Location of Occurrence of Type L Path Table (LTPT)</code> - 4 bytes
	 */
	public static final IntAttribute LOC_TYPE_L_PATH_TABLE = new IntAttribute(
			"Location of Occurrence of Type L Path Table", 140, 1, false, 0x10);

	/**
	 * <code>Location of Optional Occurrence of Type L Path Table (LOTPT)</code> - 4 bytes
	 */
	public static final IntAttribute LOC_OPT_TYPE_L_PATH_TABLE = new IntAttribute(
			"Location of Optional Occurrence of Type L Path Table", 144, 1, false, 0x10);

	/**
	 * <code>Location of Occurrence of Type M Path Table (MTPT)</code> - 4 bytes
	 */
	public static final IntAttribute LOC_TYPE_M_PATH_TABLE = new IntAttribute(
			"Location of Occurrence of Type M Path Table", 148, 1, false, 0x10);

	/**
	 * <code>Location of Optional Occurrence of Type M Path Table (MOTPT)</code> - 4 bytes
	 */
	public static final IntAttribute LOC_OPT_TYPE_M_PATH_TABLE = new IntAttribute(
			"Location of Optional Occurrence of Type M Path Table", 152, 1, false, 0x10);

	/**
	 * <code>Directory Record for Root Directory (DRRD)</code> - 34 bytes
	 */
	public static final ByteAttribute DIR_RECORD_FOR_ROOT_DIR = new ByteAttribute("Directory Record for Root Directory",
			156, 34, false, 0x10);

	/**
	 * <code>Volume Set Identifier (VSI)</code> - 128 bytes
	 */
	public static final StringAttribute VOLUME_SET_IDENTIFIER = new StringAttribute("Volume Set Identifier", 190, 128,
			CharData.UTF16BE_CHARSET);

	/**
	 * <code>Publisher Identifier (PI)</code> - 128 bytes
	 */
	public static final StringAttribute PUBLISHER_IDENTIFIER = new StringAttribute("Publisher Identifier", 318, 128,
			CharData.UTF16BE_CHARSET);

	/**
	 * <code>Date Preparer Identifier (DPI)</code> - 128 bytes
	 */
	public static final StringAttribute DATA_PREPARER_IDENTIFIER = new StringAttribute("Date Preparer Identifier", 446,
			128, CharData.UTF16BE_CHARSET);

	/**
	 * <code>Application Identifier (AI)</code> - 128 bytes
	 */
	public static final StringAttribute APPLICATION_IDENTIFIER = new StringAttribute("Application Identifier", 574, 128,
			CharData.UTF16BE_CHARSET);

	/**
	 * <code>Copyright File Identifier (CFI)</code> - 37 bytes
	 */
	public static final StringAttribute COPYRIGHT_FILE_IDENTIFIER = new StringAttribute("Copyright File Identifier",
			702, 37, CharData.UTF16BE_CHARSET);

	/**
	 * <code>Abstract File Identifier (AFI)</code> - 37 bytes
	 */
	public static final StringAttribute ABSTRACT_FILE_IDENTIFIER = new StringAttribute("Abstract File Identifier", 739,
			37, CharData.UTF16BE_CHARSET);

	/**
	 * <code>Bibliographic File Identifier (BFI)</code> - 37 bytes
	 */
	public static final StringAttribute BIBLIOGRAPHIC_FILE_IDENTIFIER = new StringAttribute(
			"Bibliographic File Identifier", 776, 37, CharData.UTF16BE_CHARSET);

	/**
	 * <code>Volume Creation Date and Time (VCDT)</code> - 16 bytes
	 */
	public static final StringAttribute VOLUME_CREATION_DATE_TIME = new StringAttribute("Volume Creation Date and Time",
			813, 16);

	/**
	 * <code>Volume Modification Date and Time (VMDT)</code> - 16 bytes
	 */
	public static final StringAttribute VOLUME_MODIFICATION_DATE_TIME = new StringAttribute(
			"Volume Modification Date and Time", 830, 16);

	/**
	 * <code>Volume Expiration Date and Time (VXDT)</code> - 16 bytes
	 */
	public static final StringAttribute VOLUME_EXPIRATION_DATE_TIME = new StringAttribute(
			"Volume Expiration Date and Time", 847, 16);

	/**
	 * <code>Volume Effective Date and Time (VEDT)</code> - 16 bytes
	 */
	public static final StringAttribute VOLUME_EFFECTIVE_DATE_TIME = new StringAttribute(
			"Volume Effective Date and Time", 864, 16);

	/**
	 * <code>File Structure Version (FSV)</code> - 1 byte, unsigned
	 */
	public static final ByteAttribute FILE_STRUCTURE_VERSION = new ByteAttribute("File Structure Version", 881, 1,
			false, 0x10);

	/**
	 * <code>Reserved (R)</code> - 1 byte
	 */
	public static final ByteAttribute RESERVED1 = new ByteAttribute("Reserved for future standardization", 882, 1, false,
			0x10);

	/**
	 * <code>Application Use (AU)</code> - 512 byte
	 */
	public static final ByteAttribute APPLICATION_USE = new ByteAttribute("Application Use", 883, 512, false, 0x10);

	/**
	 * <code>Reserved (R)</code> - 653 byte
	 */
	public static final ByteAttribute RESERVED2 = new ByteAttribute("Reserved for future standardization", 1395, 653,
			false, 0x10);

	/**
	 * Text identifiers decode as UTF-16BE, while the four date and time fields are built without
	 * that charset. Offset 156 holds the 34-byte root directory record as raw bytes. All fields
	 * are read little-endian, which is why the M table location is swapped below.
	 */
	private CDFSSupplementaryVolumeDescriptor() {
		super(CDFS.NAME_SUPPLEMENTARY_VOLUME_DESCRIPTOR, ByteOrder.LITTLE_ENDIAN, VOLUME_DESCRIPTOR_TYPE,
				STANDARD_IDENTIFIER, VOLUME_DESCRIPTOR_VERSION, VOLUME_FLAGS, SYSTEM_IDENTIFIER, VOLUME_IDENTIFIER,
				UNUSED_FIELD1, VOLUME_SPACE_SIZE, ESCAPE_SEQUENCES, VOLUME_SET_SIZE, VOLUME_SEQUENCE_NUMBER,
				LOGICAL_BLOCK_SIZE, PATH_TABLE_SIZE, LOC_TYPE_L_PATH_TABLE, LOC_OPT_TYPE_L_PATH_TABLE,
				LOC_TYPE_M_PATH_TABLE, LOC_OPT_TYPE_M_PATH_TABLE, DIR_RECORD_FOR_ROOT_DIR, VOLUME_SET_IDENTIFIER,
				PUBLISHER_IDENTIFIER, DATA_PREPARER_IDENTIFIER, APPLICATION_IDENTIFIER, COPYRIGHT_FILE_IDENTIFIER,
				ABSTRACT_FILE_IDENTIFIER, BIBLIOGRAPHIC_FILE_IDENTIFIER, VOLUME_CREATION_DATE_TIME,
				VOLUME_MODIFICATION_DATE_TIME, VOLUME_EXPIRATION_DATE_TIME, VOLUME_EFFECTIVE_DATE_TIME,
				FILE_STRUCTURE_VERSION, RESERVED1, APPLICATION_USE, RESERVED2);
	}

	/**
	 * Type 2 distinguishes this descriptor from the primary one (type 1). The standard identifier
	 * and version checks are the same, and super.validate runs first.
	 */
	@Override
	public boolean validate(ByteBuffer buffer) {
		return super.validate(buffer) && VOLUME_DESCRIPTOR_TYPE.validate(buffer, (byte) 2)
				&& STANDARD_IDENTIFIER.validate(buffer, CDFS.STANDARD_IDENTIFIER)
				&& VOLUME_DESCRIPTOR_VERSION.validate(buffer, (byte) 1);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode baseNode, long basePosition, ByteBuffer buffer)
			throws IOException {
		// This node covers only the fixed struct; the path tables become separate nodes under
		// baseNode.
		FileScannerResultNode resultNode = baseNode.addFormat(name(), basePosition, basePosition + size());

		resultNode.addDataHandler(new FormatStructTransferHandler(resultNode, this));

		CDFSFormatContext context = CDFSFormatContext.get();
		int pathTableSize = PATH_TABLE_SIZE.value(buffer);
		// The L table location is a little-endian block number multiplied by 2048: block 19 gives
		// 38912.
		long pathTableLocation = (long) LOC_TYPE_L_PATH_TABLE.value(buffer) << 11;

		// A zero size or a zero location means this table is not decoded.
		if (pathTableSize > 0 && pathTableLocation != 0) {
			long recordBasePosition = pathTableLocation + context.basePosition;
			long pathTableEndPosition = recordBasePosition + pathTableSize;
			// The table node is created with equal start and end; the records are decoded beneath
			// it.
			FileScannerResultNode pathTableNode = baseNode.addFormat(CDFS.NAME_PATH_TABLE, recordBasePosition,
					recordBasePosition);

			// Each step continues at the end of the record just decoded, which is even-aligned. A
			// failed decode jumps to the table end and stops the loop, as does a record reaching
			// past it.
			while (recordBasePosition < pathTableEndPosition) {
				// Type L records here are little-endian with UTF-16BE names, and the UTF-16BE
				// charset makes them decode LSB16 directory records.
				FileScannerResultNode recordNode = CDFSPathTableRecord.THIS_LSB16.decode(pathTableNode,
						recordBasePosition);

				recordBasePosition = recordNode != null ? recordNode.end() : pathTableEndPosition;
			}
		}

		// The M table location is stored big-endian but read little-endian, so it is swapped
		// first: bytes 00 00 00 14 read as 0x14000000 and swap to 20, which gives 40960.
		pathTableLocation = (long) Data.swapInt(LOC_TYPE_M_PATH_TABLE.value(buffer)) << 11;
		// Both table occurrences share the one Path Table Size field.
		if (pathTableSize > 0 && pathTableLocation != 0) {
			long recordBasePosition = pathTableLocation + context.basePosition;
			long pathTableEndPosition = recordBasePosition + pathTableSize;
			FileScannerResultNode pathTableNode = baseNode.addFormat(CDFS.NAME_PATH_TABLE, recordBasePosition,
					recordBasePosition);

			while (recordBasePosition < pathTableEndPosition) {
				// Type M records are big-endian with UTF-16BE names.
				FileScannerResultNode recordNode = CDFSPathTableRecord.THIS_MSB16.decode(pathTableNode,
						recordBasePosition);

				recordBasePosition = recordNode != null ? recordNode.end() : pathTableEndPosition;
			}
		}
		return resultNode;
	}

	/**
	 * <code>Supplementary Volume Descriptor</code> Singleton
	 */
	public static final CDFSSupplementaryVolumeDescriptor THIS = new CDFSSupplementaryVolumeDescriptor();

}
