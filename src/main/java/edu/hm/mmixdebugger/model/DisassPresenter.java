/*
 * Shows memory as disassembled instructions in 4-byte steps. MAddress records whether the address
 * is a multiple of 8, and the next filterData call uses that flag to disassemble the high or low
 * eight digits of the 16-digit value. MAddress must therefore be called for an address before its
 * data is filtered.
 */
package edu.hm.mmixdebugger.model;

public class DisassPresenter extends DataPresenter {

	private boolean oddOcta;

	public DisassPresenter() {
		super(-1, 4, "M", "#");
	}

	public DisassPresenter(long maxAddr, long Increment, String mode, String type) {
		super(maxAddr, 4, "M", "#");
	}

	public DisassPresenter(long maxAddr) {
		super(maxAddr, 4, "M", "#");
	}

	@Override
	public String MAddress(long address) {
		oddOcta = (address % 8 == 0);

		return super.MAddress(address);
	}

	@Override
	public String filterData(String data) {
		// Drops the first character and left-pads with zeros to 16 digits; for example, "#1"
		// becomes fifteen zeros followed by 1.
		data = data.substring(1);

		while (data.length() < 16) {
			data = "0" + data;
		}

		if (oddOcta) {
			return Disass.dis(data.substring(0, 8));
		} else {
			return Disass.dis(data.substring(8));
		}
	}

	@Override
	public boolean showModes() {
		return false;
	}
}
