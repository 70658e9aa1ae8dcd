// Stand-in for the maker's SLF4J tracer, which is not to be had.
package de.cardcontact.scdp.engine;

import de.cardcontact.scdp.js.GPTracer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs each trace line through SLF4J and, once marked, keeps the
 * traced text up to limit bytes (0 means no limit).
 */
public class GPTracerSLFAdapter implements GPTracer {

	final Logger logger = LoggerFactory.getLogger(GPTracerSLFAdapter.class);

	private int limit;
	private StringBuilder marked;

	public GPTracerSLFAdapter(int limit) {
		this.limit = limit;
	}

	@Override
	public synchronized void trace(String line) {
		logger.info(line);
		if (marked != null) {
			marked.append(line).append('\n');
			if (limit > 0 && marked.length() > limit) {
				marked.setLength(limit);
			}
		}
	}

	public synchronized void mark() {
		marked = new StringBuilder();
	}

	public synchronized String copy() {
		return marked == null ? null : marked.toString();
	}
}
