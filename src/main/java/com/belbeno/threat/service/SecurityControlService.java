/*
 * Looks up security controls by threat vector name, threat type, control name or configuration
 * name, and lists either all controls or only the enabled ones. It also exchanges controls as
 * SecurityControlDto objects: postControls takes a list of them, and getControls returns them all
 * or only those for one threat type.
 */
package com.belbeno.threat.service;

import com.belbeno.controls.dto.SecurityControlDto;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.model.IThreat;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface SecurityControlService {
    public Set<ISecurityControl> findForThreatVector(String threatVectorName);
    public Set<ISecurityControl> findForThreat(IThreat.Type threatType);
    public Set<ISecurityControl> findAllForThreat(IThreat.Type threatType);
    public ISecurityControl findByName(String securityControlName);
    public Collection<ISecurityControl> findAllSecurityControls();
    public Collection<ISecurityControl> findAllEnabledSecurityControls();
    public Collection<ISecurityControl> findForConfigurationName(String configurationName);
    public void postControls(List<SecurityControlDto> securityControlDtos);
    public Collection<SecurityControlDto> getControls();
    public Collection<SecurityControlDto> getControlsByThreatType(IThreat.Type threatType);
}
