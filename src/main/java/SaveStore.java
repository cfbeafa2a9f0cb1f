import javax.microedition.rms.RecordStore;

/**
 * The game's record store. Record 1 holds the settings, 2 the slot index, 3..5 the save slots.
 */
public class SaveStore
{
	private String name;

	public SaveStore(String name)
	{
		this.name = name;
	}

	/** Returns the record, or null when it is absent or empty. */
	public byte[] readRecord(int id)
	{
		RecordStore store = null;
		byte[] data = null;
		try {
			store = RecordStore.openRecordStore(this.name, true);
			if (id < store.getNextRecordID()) {
				data = store.getRecord(id);
			}
		} catch (Exception e) {
			data = null;
		}
		close(store);
		return data;
	}

	/** Stores the record; record ids are given in sequence, so the empty records before id are created first. */
	public void writeRecord(int id, byte[] data)
	{
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(this.name, true);
			while (store.getNextRecordID() < id) {
				store.addRecord(null, 0, 0);
			}
			if (store.getNextRecordID() == id) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(id, data, 0, data.length);
			}
		} catch (Exception e) {
			System.out.println("SaveStore error: " + e);
		}
		close(store);
	}

	private static void close(RecordStore store)
	{
		if (store == null) {
			return;
		}
		try {
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
