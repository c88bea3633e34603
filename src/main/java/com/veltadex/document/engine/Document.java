/*
 * Abstract base that holds page margins, layout direction, metadata and an ordered list of named
 * text streams. addStream appends a stream, sets its ID to the given name and records its list
 * position in a name-to-index map. getStreamByName resolves through that map, while
 * getStreamByIndex and indexOfStream work on list order.
 */
package com.veltadex.document.engine;

import com.veltadex.document.engine.core.LayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Document {

	public int ID;
	public float marginTop = 50f;
	public float marginBottom = 50f;
	public float marginRight = 50f;
	public float marginLeft = 50f;
	public LayoutDirection direction = LayoutDirection.RTL;
	public final Map<String, String> metadata = new HashMap<String, String>();
	public boolean useAdvancedLayout;

	/**
	 * Maps each stream name to its position in streams; it is written only by addStream.
	 */
	private Map<String, Integer> streamIndices = new HashMap<String, Integer>();
	protected List<Stream> streams = new ArrayList<Stream>();

	public void addStream(String streamID, Stream stream) {
		stream.setStreamID(streamID);
		streams.add(stream);
		// Adding a name again points the map at the newest stream, but the older stream stays in
		// the list and can still be reached by index.
		streamIndices.put(streamID, streams.size() - 1);
	}

	public Stream getStreamByName(String streamName) {
		if (streamIndices.containsKey(streamName) == false) {
			return null;
		}

		int index = streamIndices.get(streamName);
		if (index > -1 && index < streams.size()) {
			return streams.get(index);
		}

		return null;
	}

	public Stream getStreamByIndex(int index) {
		if (index > -1 && index < streams.size()) {
			return streams.get(index);
		}

		return null;
	}
	
	public int indexOfStream(Stream stream){
		return streams.indexOf(stream);
	}
	
	public int streamCount(){
		return streams.size();
	}
}
