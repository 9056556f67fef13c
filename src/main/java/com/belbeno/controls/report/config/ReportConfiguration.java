/*
 * Exposes ReportServiceImpl as the IReportService bean; although built with new here, its
 * @Autowired fields are filled by Spring once the bean is returned.
 */
package com.belbeno.controls.report.config;

import com.belbeno.controls.report.IReportService;
import com.belbeno.controls.report.ReportServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Declares the report service. Loaded in the dispatcher servlet's context; the service's
 * dependencies come from the root context's services.
 */
@Configuration
public class ReportConfiguration
{
	@Bean
	public IReportService reportService()
	{
		return new ReportServiceImpl();
	}
}
