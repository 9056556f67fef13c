// Stand-in for the host's assessment engine (not available here): runs assessments one at a time
// off the caller's thread and tells which are queued or running.
package com.belbeno.asset.assessor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class AssessmentExecutor
{
	public List<IAssessmentStatus> getAssessmentStatuses()
	{
		return new ArrayList<IAssessmentStatus>(m_statuses);
	}

	void submit(String origin, final Runnable assessment)
	{
		final Status status = new Status(origin);
		m_statuses.add(status);
		m_executor.execute(() -> {
			status.m_state = "RUNNING";
			try
			{
				assessment.run();
			}
			catch (RuntimeException e)
			{
				ms_logger.error("Assessment of {} failed", status.getOrigin(), e);
			}
			finally
			{
				m_statuses.remove(status);
			}
		});
	}

	@PreDestroy
	public void shutdown()
	{
		m_executor.shutdownNow();
	}

	private static class Status implements IAssessmentStatus
	{
		Status(String origin)
		{
			m_origin = origin;
		}

		@Override
		public String getOrigin()
		{
			return m_origin;
		}

		@Override
		public String getState()
		{
			return m_state;
		}

		@Override
		public Date getQueuedTime()
		{
			return m_queuedTime;
		}

		private final String m_origin;
		private final Date m_queuedTime = new Date();
		private volatile String m_state = "QUEUED";
	}

	private static final Logger ms_logger = LoggerFactory.getLogger(AssessmentExecutor.class);

	private final List<Status> m_statuses = new CopyOnWriteArrayList<Status>();
	private final ExecutorService m_executor = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "assessment-executor");
		thread.setDaemon(true);
		return thread;
	});
}
