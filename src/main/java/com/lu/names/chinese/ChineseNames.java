package com.lu.names.chinese;

import com.lu.names.NameDesigner;
import com.lu.names.NameSet;
import com.lu.jsn.bean.FullHoldName;
import com.lu.jsn.bean.HoldName;

public class ChineseNames implements NameSet<HoldName, FullHoldName> {

	public static void clean() {
		Holder.INSTANCE.unload();
	}

	public static ChineseNames prepare() {
		Holder.INSTANCE.loadIfAbsent();
		return Holder.INSTANCE.names;
	}

	public static ChineseNames reset() {
		Holder.INSTANCE.reload();
		return Holder.INSTANCE.names;
	}

	private ChineseNames() {

	}

	/**
	 * Call prepare or reset first. Before that, or after clean, designer is null and these getters
	 * throw NullPointerException.
	 */
	@Override
	public FullHoldName getFullName() {
		return Holder.INSTANCE.designer.designFullName();
	}

	@Override
	public HoldName getShortName() {
		return Holder.INSTANCE.designer.designShortName();
	}

	@Override
	public String getSimpleFullName() {
		return Holder.INSTANCE.designer.designSimpleFullName();
	}

	@Override
	public String getSimpleShortName() {
		return Holder.INSTANCE.designer.designSimpleShortName();
	}

	@Override
	public String[] getSimpleOtherName() {
		return Holder.INSTANCE.designer.designSimpleOtherName();
	}

	@Override
	public HoldName[] getOtherName() {
		return Holder.INSTANCE.designer.designOtherName();
	}

	/**
	 * Single enum instance; prepare and reset always return the same ChineseNames object.
	 */
	private enum Holder {

		INSTANCE;

		private NameDesigner designer;

		private ChineseNames names = new ChineseNames();


		private void loadIfAbsent() {
			if (designer == null) {
				designer = new ChineseDesigner();
				designer.loadName();
			}
		}

		/**
		 * Unlike loadIfAbsent, this loads names again even when a designer already exists.
		 */
		private void reload() {
			if (designer == null) {
				designer = new ChineseDesigner();
			}
			designer.loadName();
		}

		/**
		 * release runs before the reference is dropped; a second clean does nothing.
		 */
		private void unload() {
			if (designer != null) {
				designer.release();
				designer = null;
			}
		}
	}
}
