package com.wellato.logger.UserHelperClasses;

import java.util.List;

/**
 * Native callback that receives each flushed batch as formatted log lines.
 */
public interface LogListener {
	void listen(List<String> logStatements);
}
